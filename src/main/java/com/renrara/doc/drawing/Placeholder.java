/*
 * Interface holding one nested enum, StubKind, whose only constant is Stub.
 */
package com.renrara.doc.drawing;

public interface Placeholder {
	 public static enum StubKind {
	        Stub(0);

	        private StubKind(int value) {
	        }
	    }
}
