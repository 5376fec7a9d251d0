package cn.zb.commons.annotations;

/**
 * Simple annotation for indicating which class is a data model class.
 *
 */
public @interface Model {

}
