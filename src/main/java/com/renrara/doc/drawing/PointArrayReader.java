/*
 * Reads a record's items as an array of points, handing the item count to the binary reader's
 * point-reading routine.
 */
package com.renrara.doc.drawing;

import android.graphics.Point;

import java.io.IOException;

public class PointArrayReader extends RecordReader
{
  public PointArrayReader()
  {
    super(8);
  }

  public PointArrayReader(int value)
  {
    super(1336);
  }

  @Override
  protected final Point[] readItems(BinaryReader reader, int count)
    throws IOException
  {
    return reader.readPoints(count);
  }
}
