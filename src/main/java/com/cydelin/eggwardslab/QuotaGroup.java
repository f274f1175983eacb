/*
 * Holds a numbered set of quotas in an Array, created empty.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.utils.Array;

public class QuotaGroup {
    public int id;
    public Array<Quota> quotas;
    public QuotaGroup(int id) {
        quotas = new Array<Quota>();
        this.id = id;
    }
}
