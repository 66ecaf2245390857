/*
 * A command acts on the CommandTarget it is handed.
 */
package com.renrara.doc.drawing;

public interface Command {
	void handle(CommandTarget target);
}
