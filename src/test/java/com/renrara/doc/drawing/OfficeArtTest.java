/*
 * Exercises OfficeArt record code in three ways: a drawing table written after padding and read
 * back at that offset, the check on a table's declared length, and a picture header followed by
 * shape and blip records. A fourth test has ShapeReader turn shape containers into Shape and
 * GroupShape models. The helpers build shape containers (type 0xF004 with the shape atom first)
 * and fill property tables from id/value pairs. They also round-trip records through serialize and
 * DefaultRecordFactory, so the readers work on records as the factory builds them from bytes.
 */
package com.renrara.doc.drawing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/** OfficeArt records: drawing table round trip, picture reader, shape reader. */
public class OfficeArtTest {

	/** An OfficeInputStream over bytes, as a Word stream is read. */
	static StreamReader reader(byte[] bytes) {
		// Wraps the bytes in the in-memory DataSource from StreamReaderTest, so reads can seek to
		// any offset.
		return new StreamReader(new StreamReaderTest.BytesSource(bytes));
	}

	/**
	 * Writes prefix zero bytes and then the serialized content into a buffer, so readers can be
	 * tested at a nonzero offset. The size that content.write returns must equal the number of
	 * bytes it actually emitted.
	 */
	static byte[] write(OfficeArtContent content, int prefix) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[prefix], 0, prefix);
		// The writer is built over null, and writeRaw is overridden so that whatever the writer
		// emits through it lands in out.
		int size = content.write(new LittleEndianWriter(null) {
			@Override
			public void writeRaw(byte[] bytes, int offset, int length) {
				out.write(bytes, offset, length);
			}
		});
		assertEquals(out.size() - prefix, size);
		return out.toByteArray();
	}

	/**
	 * Builds a shape container whose first child is the shape atom with the given type and id,
	 * followed by the extra records in the order given. The tests step through children by
	 * position and count on that order.
	 */
	static ContainerRecord shape(int type, int id, Record... children) {
		ContainerRecord c = new ContainerRecord((short) 0xF004);
		ShapeAtomRecord atom = new ShapeAtomRecord((short) type);
		atom.setShapeId(id);
		c.addChild(atom);
		for (Record r : children)
			c.addChild(r);
		return c;
	}

	/**
	 * Reads idValues as pairs of id then value; for example, 129, 91440 adds property 129 with
	 * value 91440. The array must have an even length. finish runs only after every property has
	 * been added.
	 */
	static <T extends PropertyTableRecord> T table(T t, int... idValues) {
		for (int i = 0; i < idValues.length; i += 2)
			t.addProperty(new IntPropertyRecord((short) idValues[i], false, idValues[i + 1]));
		t.finish();
		return t;
	}

	/**
	 * Serializes r and parses the bytes back with DefaultRecordFactory, asserting that readRecord
	 * used up every byte. The result is therefore built the way a file load would build it.
	 */
	static ContainerRecord parse(Record r) {
		byte[] bytes = r.serialize();
		RecordFactory f = new DefaultRecordFactory();
		Record parsed = f.createRecord(bytes, 0);
		assertEquals(bytes.length, parsed.readRecord(bytes, 0, f));
		return (ContainerRecord) parsed;
	}

	@Test
	public void defaultDrawingTableRoundTrips() throws IOException {
		OfficeArtContent content = new OfficeArtContent();
		// a shape pointing at the background shape (property 769), with a complex property and a
		// record of a type no class handles
		ComplexPropertyRecord name = new ComplexPropertyRecord((short) 896, 4, (byte) 2);
		// Property 896 carries 4 bytes of extra data. Only the first byte is set, and it is
		// checked again after the round trip.
		name.data[0] = 'A';
		PropertyTableRecord props = new PropertyTableRecord();
		props.addProperty(new IntPropertyRecord((short) 769, false, 1025));
		props.addProperty(name);
		props.sort();
		props.finish();
		UnknownRecord unknown = new UnknownRecord((short) 0x10, (short) 0xF200);
		unknown.data = new byte[] {1, 2, 3};
		content.appendShape(shape(1, 1026, props, unknown));

		// Five padding bytes come before the table, and the reader is given offset 5 and the
		// table's length, so any error in the offset shows up as a mismatch.
		byte[] bytes = write(content, 5);
		OfficeArtContent read = new OfficeArtContent(reader(bytes), 5, bytes.length - 5);

		// Comparing the serialized bytes checks the whole record tree at once, including children
		// that the asserts below do not name.
		assertArrayEquals(content.getRoot().serialize(), read.getRoot().serialize());
		assertEquals(1, read.getBlocks().length);
		assertArrayEquals(content.getBlocks()[0].container.serialize(), read.getBlocks()[0].container.serialize());
		Iterator<Record> it = read.getBlocks()[0].container.childIterator();
		// A fresh OfficeArtContent already holds one block, whose group shape record reports 1025
		// as its last id and which contains shape 1024.
		assertEquals(1025, ((GroupShapeRecord) it.next()).getLastId());
		// 1025 is referenced, so findShapeById has it and findRecordById leaves it out
		assertEquals(1025, read.findShapeById(1025).getShapeId());
		assertNull(read.findShapeById(1024));
		assertNull(read.findRecordById(1025));
		assertEquals(1024, read.findRecordById(1024).getShapeId());
		// 1026 is the shape appended above. Its property table came back with the 769 reference to
		// 1025 and with the complex property's data.
		ContainerRecord added = read.findRecordById(1026);
		assertEquals(1025, added.getPropertyTable().getProperty(769).getValue());
		assertEquals('A', ((ComplexPropertyRecord) added.getPropertyTable().getProperty(896)).data[0]);
		Iterator<Record> children = added.childIterator();
		// These two calls skip the shape atom and the property table to reach the third child.
		children.next();
		children.next();
		assertTrue(children.next() instanceof UnknownRecord);
	}

	@Test
	public void wrongTableLengthIsRefusedWithIOException() throws IOException {
		// An empty content is written, so the table consists of the default block only; its length
		// is everything after the 5-byte prefix.
		byte[] bytes = write(new OfficeArtContent(), 5);
		int length = bytes.length - 5;
		// Four spare bytes let a length that is too long still fit inside the source. The refusal
		// must therefore come from the length check itself and not from running out of bytes.
		byte[] longer = Arrays.copyOf(bytes, bytes.length + 4);
		// One length is 3 bytes short and one is 4 bytes long, and both must be rejected with the
		// "is wrong!" message.
		for (int wrong : new int[] {-3, 4}) {
			try {
				new OfficeArtContent(reader(longer), 5, length + wrong);
				fail();
			} catch (IOException expected) {
				assertTrue(expected.getMessage().contains("is wrong!"));
			}
		}
		// With the right length, the spare bytes after the table are ignored and the single
		// default block is read.
		assertEquals(1, new OfficeArtContent(reader(longer), 5, length).getBlocks().length);
	}

	@Test
	public void pictureReadsHeaderRecordsAndBlips() throws IOException {
		// A shape of type 75 with id 1030 and one FbseRecord are laid out back to back, to follow
		// the 68-byte picture header.
		ContainerRecord sp = shape(75, 1030);
		FbseRecord fbse = new FbseRecord();
		byte[] records = new byte[sp.getRecordSize() + fbse.getRecordSize()];
		sp.writeTo(records, 0);
		fbse.writeTo(records, sp.getRecordSize());

		// The picture starts at offset 7: its 68-byte header comes first, then the records. The
		// int at 7 holds the total length, 68 plus the records, and the short at 11 holds the
		// header size, 68.
		byte[] data = new byte[7 + 68 + records.length];
		ByteUtils.writeInt(data, 7, 68 + records.length);
		ByteUtils.writeShort(data, 11, (short) 68);
		ByteUtils.writeShort(data, 13, (short) 0x64);
		// Goal width and height go at 35 and 37 and the scales at 39 and 41, which is 28, 30, 32
		// and 34 bytes into the header.
		ByteUtils.writeShort(data, 35, (short) 2880);
		ByteUtils.writeShort(data, 37, (short) 1440);
		ByteUtils.writeShort(data, 39, (short) 1000);
		ByteUtils.writeShort(data, 41, (short) 500);
		// four borders: width, type, colour, spacing with the shadow flag
		for (int b = 0; b < 4; b++)
			ByteUtils.writeInt(data, 7 + 46 + 4 * b, 0x25060100 | b + 8);
		// The records start right after the header, at 7 + 68 = 75.
		System.arraycopy(records, 0, data, 75, records.length);

		// Offset 7 tells the reader where the picture starts; the third argument is null here.
		PictureRecord picture = new PictureRecord(reader(data), 7, null);
		assertEquals(2880, picture.picf.goalWidth);
		assertEquals(1440, picture.picf.goalHeight);
		assertEquals(1000, picture.picf.xScale);
		assertEquals(500, picture.picf.yScale);
		// The borders are read in the order top, left, bottom, right, matching b = 0 to 3 in the
		// written ints. For b = 2, the value 0x2506010A gives width 10 and colour 6.
		BorderCode[] borders = {picture.picf.borderTop, picture.picf.borderLeft, picture.picf.borderBottom, picture.picf.borderRight};
		for (int b = 0; b < 4; b++) {
			assertEquals(8 + b, borders[b].lineWidth);
			assertEquals(6, borders[b].color);
			assertTrue(borders[b].shadow);
		}
		assertEquals(1030, picture.shapeRoot.getShapeId());
		assertEquals(1, picture.blips.size());
		// The blip offset is 75 plus the shape's size, which is where the FbseRecord starts, then
		// 8 bytes of record header and 0x24 more bytes into its body.
		assertEquals(75 + sp.getRecordSize() + 8 + 0x24, picture.blips.get(0).getStreamOffset());

		// a header size other than 68 is refused
		ByteUtils.writeShort(data, 11, (short) 64);
		try {
			new PictureRecord(reader(data), 7, null);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void shapeReaderBuildsShapesAndGroups() throws IOException {
		// Two text boxes are registered, so that the text id below can select the second one.
		OfficeDocument doc = new OfficeDocument();
		doc.getModel().getTextContent().textBoxes.add(new TextBox("first"));
		doc.getModel().getTextContent().textBoxes.add(new TextBox("second"));
		ShapeGroupRecord client = new ShapeGroupRecord();
		// Text id 2 * 65536 = 131072 selects textBoxes index 1, the second box, as the assert
		// below shows. The box number sits in the high 16 bits and counts from 1.
		client.setTextId(2 * 65536);
		// Shape type 202 with properties 129 = 91440, 130 = 45720 and 132 = 0. Nothing between 130
		// and 132 is set, and rightInset stays null.
		ContainerRecord box = parse(shape(202, 2050, table(new PropertyTableRecord(), 129, 91440, 130, 45720, 132, 0), client));

		// The asserted width, 1440, matches the width of this drawing context.
		Shape shape = (Shape) new ShapeReader(box, new DrawingContext(0, 0, 1440, 720), doc).build();
		assertEquals("2050", shape.info.id.value);
		assertEquals(PresetShapes.fromShapeType((short) 202).value, shape.info.shapeType.value);
		assertEquals(1440, shape.info.transform.getWidth().value);
		TextBodyProperties text = shape.info.textBody;
		assertSame(doc.getModel().getTextContent().textBoxes.get(1), text.textBox);
		// Insets are divided by 635: 91440 gives 144, 45720 gives 72, and 0 stays 0.
		assertEquals(144, text.leftInset.value);
		assertEquals(72, text.topInset.value);
		assertNull(text.rightInset);
		assertEquals(0, text.bottomInset.value);
		// Building a shape records its id in the document's shapeIds.
		assertTrue(doc.shapeIds.contains(2050));

		// a group: own info from its first child, diagram type from solver property 1280
		ContainerRecord inner = new ContainerRecord((short) 0xF003);
		inner.addChild(shape(0, 2060));
		ContainerRecord group = new ContainerRecord((short) 0xF003);
		group.addChild(shape(0, 2051, table(new SolverRecord(), 1280, DiagramType.Venn.code())));
		group.addChild(shape(1, 2052));
		// The bare ShapeGroupRecord does not become a child. The group ends up with two children,
		// shape 2052 and the inner group, and shape 2051 supplies the group's own info.
		group.addChild(new ShapeGroupRecord());
		group.addChild(inner);
		GroupShape g = (GroupShape) new ShapeReader(parse(group), null, doc).build();
		assertEquals(DiagramType.Venn, g.info.graphicType.value);
		assertEquals(2, g.children.size());
		assertEquals("2052", g.children.get(0).info.id.value);
		GroupShape child = (GroupShape) g.children.get(1);
		// The inner group's lead has no solver table, so it gets no graphic type at all, which
		// differs from the Nil produced by an unmatched code.
		assertNull(child.info.graphicType);
		assertEquals(0, child.children.size());

		// an unmatched diagram code gives Nil; a group not led by a shape gives null
		group = new ContainerRecord((short) 0xF003);
		group.addChild(shape(0, 2053, table(new SolverRecord(), 1280, 99)));
		assertEquals(DiagramType.Nil, ((GroupShape) new ShapeReader(parse(group), null, doc).build()).info.graphicType.value);
		group = new ContainerRecord((short) 0xF003);
		group.addChild(new ShapeGroupRecord());
		group.addChild(shape(1, 2054));
		assertNull(new ShapeReader(parse(group), null, doc).build());
	}
}
