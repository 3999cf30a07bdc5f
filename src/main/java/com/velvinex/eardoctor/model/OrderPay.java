/*
 * Declares an empty class with no fields or methods.
 */
package com.velvinex.eardoctor.model;

public class OrderPay {
}
