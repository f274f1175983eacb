/*
 * Declares an empty class with no fields or methods.
 */
package com.cydelin.eggwardslab.scene;

public class PayImpl {
}
