/*
 * Abstract subtype of BaseHelper with no members of its own.
 */
package net.obmevia.aws.api.helper;

public abstract class BaseWebHelper extends BaseHelper{

	
}
