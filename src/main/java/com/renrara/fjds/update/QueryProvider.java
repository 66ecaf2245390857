/*
 * Holds a query address and a product id, both set once in the constructor and returned unchanged
 * by the getters.
 */
package com.renrara.fjds.update;

import java.net.URI;
import java.util.UUID;

public class QueryProvider implements IQueryProvider {
	public QueryProvider(URI updateQueryURI, UUID productId){
		this.updateQueryURI = updateQueryURI;
		this.productId = productId;
	}
	
	@Override
	public URI getUpdateQueryURI() {
		return updateQueryURI;
	}

	@Override
	public UUID getProductId() {
		return productId;
	}
	private URI updateQueryURI;
	private UUID productId;
}
