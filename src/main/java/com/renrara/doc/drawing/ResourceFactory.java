/*
 * Exposes one shared factory instance, created when the interface is initialised, that hands out
 * the ResourceProvider.
 */
package com.renrara.doc.drawing;

import com.lanrobex.office.pdf.resource.ResourceCenterFactoryImpl;

public interface ResourceFactory {
	final ResourceFactory instance = new ResourceCenterFactoryImpl();

	ResourceProvider getProvider();
}
