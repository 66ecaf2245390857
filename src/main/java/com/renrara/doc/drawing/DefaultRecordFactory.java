/*
 * Maps the first four bytes of a record in a buffer to a new, empty record object of the matching
 * class, with its version field and record type already set. The two leading 16-bit values choose
 * the class: the container test runs first, then a run of shape types, then a switch over single
 * atom types, with UnknownRecord as the fallback. The factory only chooses and prepares the object
 * and reads no body bytes, so callers such as PictureRecord must then call readRecord on the
 * result at the same offset.
 */
package com.renrara.doc.drawing;

/**
 * Holds no state, so one instance can serve a whole parse; OfficeArtContent and PictureRecord each
 * create their own.
 */
public final class DefaultRecordFactory implements RecordFactory {

    @Override
    public final Record createRecord(byte[] buf, int start) {
        Record r;
        // Read at start; its low four bits drive the container test below, and the whole value is
        // stored as the version field.
        short verInst = ByteUtils.readShort(buf, start);
        // The type sits two bytes further on. Shown types are negative as shorts; for example
        // ShapeBoolsRecord writes -4079.
        short recType = ByteUtils.readShort(buf, start + 2);

        // A low nibble of 0xF, as in verInst 0x000F, marks a container. This test runs before the
        // range and the switch, so any type, even a shape type, becomes a ContainerRecord when the
        // nibble is 0xF. Types -4083 and -4079 are excluded because ShapeGroupRecord and
        // ShapeBoolsRecord write them as fixed 12-byte atoms whatever their version field holds.
        if(0xF == (verInst & 0x0F)
                && -4083 != recType
                && -4079 != recType) {
            ContainerRecord cr = new ContainerRecord();
            r = cr;

            r.setRecordType(recType);
            r.setVersionField(verInst);
        } else if (recType >= -4072 && recType <= -3817) {
            ShapeBaseRecord br;
            // Three types get ShapeSpecialRecord and three get ShapeTextRecord; every other type
            // in the range falls back to ShapeBaseRecord.
            if (recType == -4065 || recType == -4067 || recType == -4066) {
                br = new ShapeSpecialRecord();
            } else if (recType == -4070 || recType == -4069 || recType == -4068) {
                br = new ShapeTextRecord();
            } else {
                br = new ShapeBaseRecord();
            }
            r = br;

            r.setRecordType(recType);
            r.setVersionField(verInst);
        } else {
            // Each case creates the class for one atom type and sets the same two header fields.
            // The -4083 and -4079 cases are reached only because the container test above excludes
            // those types.
            switch (recType) {
                case -4090:
                    r = new DrawingGroupRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4089:
                    r = new FbseRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4088:
                    r = new GroupShapeRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4087:
                    r = new ChildAnchorRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4086:
                    r = new ShapeAtomRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4085:
                    r = new PropertyTableRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4083:
                    r = new ShapeGroupRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4081:
                    r = new ShapeExtraRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4080:
                    r = new ShapeFlagsRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4079:
                    r = new ShapeBoolsRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4078:
                    r = new ClientTextboxRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4076:
                    r = new ShapeProgRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -4073:
                    r = new BlipStoreRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -3816:
                    r = new ConnectorRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -3815:
                    r = new ClientAnchorRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -3814:
                    r = new ChildAnchorTwoRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -3811:
                    r = new ShapeGroupAtomRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -3810:
                    r = new DeletedShapeRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -3807:
                    r = new ClientDataAtomRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;
                case -3806:
                    r = new SolverRecord();

                    r.setVersionField(verInst);
                    r.setRecordType(recType);
                    break;

                default:
                    // Unlisted types become UnknownRecord, which takes both header values in its
                    // constructor, so this branch returns directly. As a result the factory never
                    // returns null.
                    return new UnknownRecord(verInst, recType);
            }
        }

        return r;
    }
}
