/*
 * Supplies the provider behind resource lookups. The provider is built once, when the factory is
 * constructed, and getProvider returns that same instance on every call, so all callers share
 * whatever state it holds.
 */
package com.lanrobex.office.pdf.resource;

import com.renrara.doc.drawing.DefaultResourceProvider;
import com.renrara.doc.drawing.ResourceFactory;
import com.renrara.doc.drawing.ResourceProvider;

/**
 * The ResourceFactory behind ResourceFactory.instance: one DefaultResourceProvider for all lookups.
 */
public class ResourceCenterFactoryImpl implements ResourceFactory {
    private final ResourceProvider provider = new DefaultResourceProvider();

    public ResourceCenterFactoryImpl() {
    }

    @Override
    public ResourceProvider getProvider() {
        return provider;
    }
}
