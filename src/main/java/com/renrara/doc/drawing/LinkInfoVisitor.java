/*
 * One overload for external links and one for internal links, so handling splits by kind without
 * casts.
 */
package com.renrara.doc.drawing;

import com.lanrobex.office.pdf.core.LinkInfoExternal;
import com.lanrobex.office.pdf.core.LinkInfoInternal;

/**
 * Receives a PDF link by its kind through LinkInfo.accept.
 */
public interface LinkInfoVisitor {
	void visit(LinkInfoExternal link);

	void visit(LinkInfoInternal link);
}
