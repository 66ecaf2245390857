/*
 * Stand-in for the document engine's document (not available): holds the images, the shape ids read
 * and the text boxes of a document.
 */
package com.renrara.doc.drawing;

import java.util.ArrayList;
import java.util.List;

public final class OfficeDocument {
    public final List<FbseRecord> imageStore = new ArrayList<FbseRecord>();
    public final List<Integer> imageIds = new ArrayList<Integer>();
    public final List<Integer> shapeIds = new ArrayList<Integer>();
    private final Model model = new Model();

    public void addShapeId(int id) {
        shapeIds.add(id);
    }

    public Model getModel() {
        return model;
    }

    public static final class Model {
        private final TextContent textContent = new TextContent();

        public TextContent getTextContent() {
            return textContent;
        }
    }

    public static final class TextContent {
        public final List<TextBox> textBoxes = new ArrayList<TextBox>();
    }
}
