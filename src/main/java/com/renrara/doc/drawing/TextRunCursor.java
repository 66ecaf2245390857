/*
 * Walks the character positions of document text through a piece table and its formatting run
 * pages. seekTo maps a character position to a file offset inside its piece, at two bytes per
 * character for Unicode pieces and one otherwise. It then points the formatted-page seeker at the
 * run holding that offset. nextPosition steps to the next run boundary, loading the next page when
 * the current one runs out. It moves to later pieces through advanceRun when a piece ends or no
 * run covers the position. InvalidRunException signals a position outside the pieces or a walk
 * past the last piece.
 */
package com.renrara.doc.drawing;

import java.io.IOException;

import junit.framework.Assert;

public final class TextRunCursor {
    private StreamReader reader;
    private PieceTable table;
    private BinTable runIndexes;
    FormattedPage seeker;
    boolean atEnd;
    private int runIndex;
    private int startValue;
    private int endValue;
    protected int index;
    protected int position;
    public TextRunCursor(StreamReader reader, PieceTable tables,
                         BinTable runIndexes, GrpprlTable grpprl, StreamReader fkpTable) {
        this.reader = reader;
        this.table = tables;
        this.runIndexes = runIndexes;
        this.seeker = new FormattedPage(grpprl, fkpTable);
    }

    public final void seekTo(int cp)
            throws IOException {

        this.index = this.table.findPiece(cp);

        if (this.index < 0 || this.index >= this.table.pieces.length) {
            throw new InvalidRunException();
        }
        int tableStart = this.table.positions[this.index];
        // positions holds one more entry than pieces, so index + 1 is valid for every valid piece
        // index.
        int tableEnd = this.table.positions[(this.index + 1)];

        PieceDescriptor piece = this.table.pieces[this.index];

        int scale;
        if (piece.unicode) {
            scale = 2;
        } else {
            scale = 1;
        }
        int tableLengthChars = tableEnd - tableStart;
        int tableStartOffset = cp - tableStart;
        // For example, cp 110 in a Unicode piece starting at cp 100 with file offset 4096 gives
        // 4096 + 10 * 2 = 4116.
        this.position = (tableStartOffset * scale + piece.fileOffset);
        this.startValue = piece.fileOffset;
        this.endValue = (this.startValue + tableLengthChars * scale);

        moveToRun(this.position);

        if (!this.atEnd)
            this.seeker.seek(this.position);
    }

    private void moveToRun(int newPosition)
            throws IOException {
        this.runIndex = this.runIndexes.findRun(newPosition);

        // -1 means no run covers the offset; atEnd makes nextPosition move on to the next piece.
        if (this.runIndex == -1) {
            this.atEnd = true;
        } else {
            this.atEnd = false;

            int newFkpPageNum = this.runIndexes.pageNumbers.get(this.runIndex);
            // A page is loaded only when the run lies on a page other than the one already loaded.
            if (this.seeker.pageNumber != newFkpPageNum) {
                this.seeker.load(this.reader, newFkpPageNum);

                Assert.assertTrue(this.runIndex < this.runIndexes.runStarts.size() - 1);
            }
            this.seeker.seek(newPosition);
        }
    }

    private void advanceRun()
            throws IOException {
        // Tries each later piece in turn and stops at the first whose start lies inside a run; if
        // none does, it throws.
        while (this.index + 1 < this.table.pieces.length){
            this.index = (this.index + 1);
            PieceDescriptor piece = this.table.pieces[this.index];

            int scale = piece.unicode ? 2 : 1;
            int tableLengthChars = this.table.positions[(this.index + 1)] - this.table.positions[this.index];

            this.startValue = piece.fileOffset;
            this.endValue = (this.startValue + tableLengthChars * scale);

            moveToRun(this.startValue);

            this.position = this.startValue;
            if ((!this.atEnd) || (this.index + 1 > this.table.pieces.length))
                return;
        }
        throw new InvalidRunException();
    }

    public final void nextPosition()
            throws IOException{
        // At the end of a piece, or when no run covers the position, it first moves to the next
        // piece.
        if (this.position == this.endValue || this.atEnd) {
            advanceRun();
        }

        for (; this.index + 1 <= this.table.pieces.length; )
        {
            FormattedPage page = this.seeker;
            // The entry at count is the end bound of the loaded page; once the position reaches
            // it, the next listed page is loaded, and its first boundary must equal the position.
            if (page.positions[page.count] <= this.position) {
                this.runIndex += 1;

                Assert.assertTrue(this.runIndex < this.runIndexes.pageNumbers.size());

                this.seeker
                        .load(this.reader, this.runIndexes.pageNumbers.get(this.runIndex));

                Assert.assertEquals(this.seeker.positions[0], this.position);
            }

            page = this.seeker;
            Assert.assertTrue(page.current <= page.count);

            int newPosition = page.positions[page.current];
            // A boundary still inside the current piece becomes the new position; otherwise the
            // piece is done and the loop goes on with the next one.
            if (newPosition <= this.endValue) {
                this.seeker.seek(newPosition);
                this.position = newPosition;
                return;
            }
            advanceRun();
        }
    }

}
