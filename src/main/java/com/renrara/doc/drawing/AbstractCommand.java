/*
 * Base command that carries a public integer id; its handle method does nothing unless a subclass
 * overrides it.
 */
package com.renrara.doc.drawing;

public abstract class AbstractCommand implements Command {
	public int id;

	public AbstractCommand(int id) {
		this.id = id;
	}

	@Override
	public void handle(CommandTarget target) {
		
	}
}
