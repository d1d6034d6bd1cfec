/*
 * Lists the attack categories an Attack can carry.
 */
package com.zoho.security.core.attack;

public enum AttackMeta {
	SQL_INJECTION, PATH_TRAVERSAL, SERVER_SIDE_REQUEST_FORGERY, OTHERS
}
