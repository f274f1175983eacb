/*
 * Pairs an avatar id with an animation id and an initially empty frame list that callers fill.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class AvatarAnim {
    public int animationId;
    public int avatarId;
    public Array<TextureRegion> regions;

    public AvatarAnim(int avatarId, int animationId) {
        this.avatarId = avatarId;
        this.animationId = animationId;
        regions = new Array<TextureRegion>();
    }

}
