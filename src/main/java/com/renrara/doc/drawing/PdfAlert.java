/*
 * Carries an alert's message, title, icon, buttons and pressed button as public fields with no
 * behaviour.
 */
package com.renrara.doc.drawing;

/**
 * An alert raised by a PDF document. PDFAlertInternal stores the enum fields as their ordinals,
 * which follow the numbering of the PDF alert codes.
 */
public class PdfAlert {
	public enum Icon {
		Error, Warning, Question, Status
	}

	public enum Buttons {
		Ok, OkCancel, YesNo, YesNoCancel
	}

	public enum ButtonPressed {
		None, Ok, Cancel, No, Yes
	}

	public String message;
	public String title;
	public Icon icon;
	public Buttons buttons;
	public ButtonPressed buttonPressed;
}
