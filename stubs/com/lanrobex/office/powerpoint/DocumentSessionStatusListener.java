/*
 * Stand-in for the document engine's session status listener (not available); the session builder
 * only passes it on.
 */
package com.lanrobex.office.powerpoint;

public interface DocumentSessionStatusListener {
}
