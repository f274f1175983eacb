/*
 * Shows a scrollable list of message cards in a dialog and lets the player tap one to open it in
 * the notification dialog. Messages live in the messages array, with MessageAction objects taken
 * from and returned to messageActionPool. Lookups scan that array by actionType and other fields.
 * The gesture detector installed by show() feeds tap, pan and fling, which set scrollY and the
 * velocity vy. update() then decays vy and clamps scrollY, and renderScisor() draws each card
 * offset by scrollY. Closing hands input back to the map's gesture detector and routes the
 * selected message.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class MessageDialogBox extends DialogBox2 implements GestureDetector.GestureListener {
    public TextureRegion[] abRegions;
    public float abw, abh, abx, aby, abSize, gap, lis;
    public int abCol, abRow;
    public StringBuffer sb = new StringBuffer();
    public BitmapFont font, dateFont;
    public Array<MessageAction> messages;
    public Array<MessageAction> temp;
    public GestureDetector detector;
    public float vy, scrollY, maxY;
    public MessageAction selectedMessage;
    public Pool<MessageAction> messageActionPool = new Pool<MessageAction>();

    public MessageDialogBox() {
        super(new String[]{
                "CLOSE"
        }, new String[]{"Messages"});

        abRegions = new TextureRegion[CharacterDialogBox2.ABILITY_REGION_NAMES.length];
        for (int i = 0; i < CharacterDialogBox2.PROFILE_REGION_NAMES.length; i++) {
            abRegions[i] = Dgm.atlas.findRegion(CharacterDialogBox2.ABILITY_REGION_NAMES[i]);
        }

        setColRow(22, 19);
        setTitleCol(12);

        gap = 8 * Dgm.scaleW;

        abCol = 18;
        abRow = 1;
        abSize = 28 * Dgm.scaleW;
        // Card size counts the content tiles plus one border tile on each side. With abCol 18 the
        // width is 20 tiles, 560 × scaleW, and with abRow 1 the height is 3 tiles, 84 × scaleW.
        abw = abSize * 2 + abCol * abSize;
        abh = abSize * 2 + abRow * abSize;
        // The card is centred on Dgm.hw, and aby places the first card just inside the dialog's
        // corner.
        abx = Dgm.hw - abw / 2f;
        aby = y + cornerSize;
        lis = Dgm.scaleW * 10;

        reset();

        font = Dgm.genFont(Dgm.fontSizes.get("20"));
        dateFont = Dgm.genFont(Dgm.fontSizes.get("16"));

        messages = new Array<MessageAction>();
        temp = new Array<MessageAction>();

        detector = new GestureDetector(this);
    }

    /**
     * Returns true if some message with this actionType carries a reward equal to value. Type 0
     * checks the "coin" reward and type 1 the "life" reward; any other type never matches.
     */
    public boolean contains(int action, int type, int value) {
        for (int i = 0; i < messages.size; i++) {
            MessageAction msg = messages.get(i);
            if (msg.actionType == action) {
                switch (type) {
                    case 0:
                        if (msg.rewards.containsKey("coin") && msg.rewards.get("coin").intValue() == value) {
                            return true;
                        }
                        break;
                    case 1:
                        if (msg.rewards.containsKey("life") && msg.rewards.get("life").intValue() == value) {
                            return true;
                        }
                        break;
                }
            }
        }

        return false;
    }

    /**
     * Draws one nine-patch card: corners from regions 0 and 2, top and bottom edges from 3 and 5,
     * sides from 1 and a stretched centre from 4. An x scale of -1 mirrors the right-hand pieces,
     * and every piece uses a y scale of -1.
     */
    private void drawMessage(String header, String date, float y) {
        Dgm.batch.draw(abRegions[0], abx, y, abSize / 2f, abSize / 2f, abSize, abSize, 1, -1, 0);
        Dgm.batch.draw(abRegions[0], abx + abSize + abCol * abSize, y, abSize / 2f, abSize / 2f, abSize, abSize, -1, -1, 0);
        Dgm.batch.draw(abRegions[2], abx, abSize + abRow * abSize + y, abSize / 2f, abSize / 2f, abSize, abSize, 1, -1, 0);
        Dgm.batch.draw(abRegions[2], abx + abSize + abCol * abSize, abSize + abRow * abSize + y, abSize / 2f, abSize / 2f, abSize, abSize, -1, -1, 0);

        // top + bottom
        for (int i = 0; i < abCol; i++) {
            Dgm.batch.draw(abRegions[3], abx + abSize + abSize * i, y, abSize / 2f, abSize / 2f, abSize, abSize, 1, -1, 0);
            Dgm.batch.draw(abRegions[5], abx + abSize + abSize * i, abSize + abRow * abSize + y, abSize / 2f, abSize / 2f, abSize, abSize, 1, -1, 0);
        }

        // sides
        for (int i = 0; i < abRow; i++) {
            Dgm.batch.draw(abRegions[1], abx, abSize + abSize * i + y, abSize / 2f, abSize / 2f, abSize, abSize, 1, -1, 0);
            Dgm.batch.draw(abRegions[1], abx + abSize + abCol * abSize, abSize + abSize * i + y, abSize / 2f, abSize / 2f, abSize, abSize, -1, -1, 0);
        }

        // center
        Dgm.batch.draw(abRegions[4], abx + abSize, abSize + y, abCol * abSize / 2f, abRow * abSize / 2f, abCol * abSize, abRow * abSize, 1, -1, 0);

        // The date is measured so its right edge sits lis inside the card's right edge; the layout
        // is freed right after.
        GlyphLayout layout = Dgm.getGlyph(dateFont, date);
        dateFont.draw(Dgm.batch, date, abx + abw - layout.width - lis, y + lis);
        Dgm.freeGlyph(layout);

        font.draw(Dgm.batch, header, abx + abSize, y + abh - abSize - font.getCapHeight());
    }

    @Override
    public void update() {
        super.update();
        // Runs each frame after the base update, so fling momentum and scroll clamping apply
        // continuously.
        scroll();
    }

    @Override
    public void doClose() {
        // Input goes back to the map first, whichever branch follows.
        Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
        // With nothing selected, the notification's message is cleared unless that dialog is
        // currently showing.
        if (selectedMessage == null) {
            if (!Dgm.messageNotificationDialog.show) Dgm.messageNotificationDialog.message = null;
            return;
        }
        // A type 2 message is deleted here and never opened in the notification dialog.
        if (selectedMessage.actionType == 2) {
            Dgm.messageDialog.delMessage(selectedMessage);
            selectedMessage = null;
            return;
        }
        Dgm.messageNotificationDialog.message = selectedMessage;
        Dgm.messageNotificationDialog.show();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(detector);
        selectedMessage = null;
        Dgm.messageNotificationDialog.message = null;
        show = true;
        // Four cards fit without scrolling, and each extra card lowers the limit by abh + gap. For
        // example, 6 messages give maxY = -2 × (abh + gap).
        if (messages.size - 4 > 0) {
            maxY = -(messages.size - 4) * (abh + gap);
        } else {
            maxY = 0;
        }
        scrollY = 0;
    }

    @Override
    public void renderScisor() {
        // A card is drawn only when its y lies strictly between the dialog's bottom edge and one
        // card height below its top. Card i sits at i × (abh + gap), shifted by scrollY and the
        // dialog's slide offset dy.
        float minY = y + dy;
        float maxY = y + h + dy - abh;
        for (int i = 0; i < messages.size; i++) {
            MessageAction msg = messages.get(i);
            float _y = i * (abh + gap) + scrollY + dy + aby;
            if (_y > minY && _y < maxY) drawMessage(msg.text2, msg.date, _y);
        }
    }

    public MessageAction getInviteAction() {
        for (int i = 0; i < messages.size; i++) {
            MessageAction msg = messages.get(i);
            if (msg.actionType == 0) return msg;
        }
        return null;
    }

    public MessageAction getShareAction() {
        for (int i = 0; i < messages.size; i++) {
            MessageAction msg = messages.get(i);
            if (msg.actionType == 1) return msg;
        }
        return null;
    }

    /**
     * Removes every type 0 and type 1 message, returning it to the pool. It then adds one fresh
     * type 1 message, with shareReward as reward type 0, when the "message 1" preference is above
     * zero.
     */
    public void gen() {
        temp.clear();
        for (int i = 0; i < messages.size; i++) {
            MessageAction msg = messages.get(i);
            if (msg.actionType == 1 || msg.actionType == 0) {
                messageActionPool.free(msg);
                temp.add(msg);
            }
        }

        // Removal is a second pass over temp, because removing during the indexed loop above would
        // skip the element after each removal.
        for (int i = 0; i < temp.size; i++) {
            MessageAction msg = temp.get(i);
            messages.removeValue(msg, false);
        }
        temp.clear();

        // Clears the notification dialog's message so it holds no reference to a message removed
        // above.
        Dgm.messageNotificationDialog.message = null;

        if (Dgm.data.prefs.getInteger("message 1") > 0) {
            MessageAction ma = messageActionPool.obtain(MessageAction.class);
            ma.set(1, "", "", "", "", "", "");
            ma.addReward(0, Dgm.parameter.shareReward);
            messages.add(ma);
        }
    }

    @Override
    public boolean tap(float x1, float y1, int i, int i2) {
        // Any tap stops fling momentum.
        vy = 0;
        // Selection works only while the slide offset dy equals limit. The hit test uses the same
        // visibility bounds as renderScisor, so only drawn cards respond.
        if (dy == limit) {
            float minY = y + dy;
            float maxY = y + h + dy - abh;
            for (int i1 = 0; i1 < messages.size; i1++) {
                float _y = i1 * (abh + gap) + scrollY + dy + aby;
                if (_y > minY && _y < maxY && x1 > abx && x1 < abx + abw && y1 > _y && y1 < _y + abh) {
                    selectedMessage = messages.get(i1);
                    show = false;
                    closing = true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        // Divides the fling speed by 50 and truncates it to get a per-frame step. For example,
        // 1200 becomes vy 24, which scroll() reduces by 1 each frame and so ends after 24 frames.
        vy = (int) (velocityY / 50);
        return false;
    }

    @Override
    public boolean pan(float x, float y, float dx, float dy) {
        // Dragging moves the list by the truncated drag delta and cancels any momentum.
        scrollY += (int) (dy);
        vy = 0;
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int i, int i2) {
        vy = 0;
        return false;
    }

    private void scroll() {
        // vy moves one unit toward zero before it is applied, and the checks keep it from
        // overshooting zero.
        if (vy != 0) {
            if (vy > 0) {
                vy--;
                if (vy < 0) vy = 0;
            } else if (vy < 0) {
                vy++;
                if (vy > 0) vy = 0;
            }
            scrollY += vy;
        }

        // scrollY always ends in the range maxY to 0, so the first card can't move below its
        // resting place.
        if (scrollY > 0) scrollY = 0;
        if (scrollY < maxY) scrollY = maxY;
    }

    public MessageAction getDuelResultMessage() {
        for (int i = 0; i < messages.size; i++) {
            MessageAction msg = messages.get(i);
            if (msg.actionType == 3) return msg;
        }
        return null;
    }

    /**
     * Matches on actionType, event equal to levelrank, and id equal to _from.
     */
    public MessageAction getMessage(String _from, int action, String levelrank) {
        for (int i = 0; i < messages.size; i++) {
            MessageAction msg = messages.get(i);
            if (msg.actionType == action && msg.event.equals(levelrank) && _from.equals(msg.id)) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Matches only type 4 messages, by text2 and by id equal to _from.
     */
    public MessageAction getPlainMessage(String _from, String message) {
        for (int i = 0; i < messages.size; i++) {
            MessageAction msg = messages.get(i);
            if (msg.actionType == 4 && msg.text2.equals(message) && _from.equals(msg.id)) {
                return msg;
            }
        }
        return null;
    }

    /**
     * removeValue with false compares by equals() and removes the first match, after which the
     * object goes back to the pool.
     */
    public void delMessage(MessageAction msg) {
        messages.removeValue(msg, false);
        messageActionPool.free(msg);
    }

    /**
     * Matches on the from field rather than id, and deletes only the first match; the break stops
     * the loop after deletion shifts the indices.
     */
    public void delMessage(int actionType, String from, String event) {
        for (int i = 0; i < messages.size; i++) {
            MessageAction msg = messages.get(i);
            if (msg.actionType == actionType && msg.from.equals(from) && msg.event.equals(event)) {
                delMessage(msg);
                break;
            }
        }
    }

    /**
     * The remaining gesture callbacks return false and leave the events unconsumed.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }
}
