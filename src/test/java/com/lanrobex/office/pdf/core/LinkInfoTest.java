/*
 * Checks that LinkInfo.accept sends each link kind to the matching visit overload of a
 * LinkInfoVisitor. It also checks that building a PDFAlertInternal from a PdfAlert copies the
 * message and title and stores each of its three enums as an int.
 */
package com.lanrobex.office.pdf.core;

import static org.junit.Assert.assertEquals;

import com.renrara.doc.drawing.LinkInfoVisitor;
import com.renrara.doc.drawing.PdfAlert;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkInfoTest {

	@Test
	public void linksReachTheirVisitAndAlertsKeepTheirFields() {
		final List<String> visited = new ArrayList<String>();
		LinkInfoVisitor visitor = new LinkInfoVisitor() {
			@Override
			public void visit(LinkInfoExternal link) {
				visited.add(link.url);
			}

			@Override
			public void visit(LinkInfoInternal link) {
				visited.add("page " + link.pageIndex);
			}
		};
		// The links are visited in array order, and the remote link adds nothing to the list, so
		// the expected string holds only two entries: the external URL, then the internal page.
		LinkInfo[] links = { new LinkInfoExternal(0, 0, 10, 10, "http://example.com/"),
				new LinkInfoInternal(0, 0, 10, 10, 3), new LinkInfoRemote(0, 0, 10, 10, "other.pdf", 1, false) };
		for (LinkInfo link : links) {
			link.accept(visitor);
		}
		assertEquals("[http://example.com/, page 3]", visited.toString());

		PdfAlert alert = new PdfAlert();
		alert.message = "Save changes?";
		alert.title = "Form";
		alert.icon = PdfAlert.Icon.Question;
		alert.buttons = PdfAlert.Buttons.YesNo;
		alert.buttonPressed = PdfAlert.ButtonPressed.None;
		PDFAlertInternal internal = new PDFAlertInternal(alert);
		assertEquals("Save changes?", internal.message);
		assertEquals("Form", internal.title);
		// The internal alert holds the enums as plain ints, so each one is compared by its
		// ordinal.
		assertEquals(PdfAlert.Icon.Question.ordinal(), internal.icon);
		assertEquals(PdfAlert.Buttons.YesNo.ordinal(), internal.buttons);
		assertEquals(PdfAlert.ButtonPressed.None.ordinal(), internal.buttonPressed);
	}
}
