/*
 * Keeps the header of an unrecognised record so its type and instance survive.
 */
package com.renrara.doc.drawing;

/**
 * A record of a type the factory does not know, kept as its body bytes.
 */
public final class UnknownRecord extends OpaqueRecord {

    public UnknownRecord(short verInst, short recType) {
        setVersionField(verInst);
        setRecordType(recType);
    }
}
