/*
 * Plain data holder: a texture, its url, and x, y, s values.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Texture;

public class Banner {
    public Texture texture;
    public String url;
    public float x, y, s;
}
