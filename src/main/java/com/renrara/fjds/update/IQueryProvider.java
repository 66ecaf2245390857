/*
 * Supplies the address an update query is posted to and the product id sent with it.
 */
package com.renrara.fjds.update;

import java.net.URI;
import java.util.UUID;

public interface IQueryProvider {
	public URI getUpdateQueryURI();

	public UUID getProductId();
}
