/*
 * Abstract subtype of BaseHelper that adds no members, extended by several request helpers.
 */
package net.obmevia.aws.api.helper;

public abstract class BaseInfoHelper extends BaseHelper{

}
