/*
 * Stand-in for the document engine's shape kinds (not available): the one kind the shape reader sets.
 */
package com.renrara.doc.drawing;

public enum ShapeKind {
    DocShape
}
