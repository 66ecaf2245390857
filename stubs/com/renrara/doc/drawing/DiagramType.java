/*
 * Stand-in for the document engine's diagram types (not available): the diagram kinds with the codes
 * a drawing stores for them; Nil stands for any other code.
 */
package com.renrara.doc.drawing;

public enum DiagramType {
    Canvas(0), Radial(2), Cycle(3), Stacked(4), Venn(5), Bullseye(6), Nil(-1);

    private final int code;

    DiagramType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
