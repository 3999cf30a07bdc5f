/*
 * Empty class; it carries no data and defines no behaviour.
 */
package com.velvinex.eardoctor.model;

public class Category {
}
