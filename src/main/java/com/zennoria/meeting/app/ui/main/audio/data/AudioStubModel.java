/*
 * Placeholder entries for the audio meeting home list, each a DisplayItem that carries only a
 * kind: no connected mic, divider, or more guests. Instances come only from the three factory
 * methods, because the constructor is private. equals and hashCode compare that kind alone, so any
 * two stubs of the same kind count as equal.
 */
package com.zennoria.meeting.app.ui.main.audio.data;

import androidx.annotation.Nullable;

/**
 * Description：音频会议主页需要的占位 item 实体
 * <p>
 */
public class AudioStubModel implements DisplayItem {
    private ItemType itemType;

    private AudioStubModel(ItemType itemType) {
        this.itemType = itemType;
    }

    public static AudioStubModel ofNoConMike() {
        return new AudioStubModel(ItemType.NO_CON_MIKE);
    }

    public static AudioStubModel ofDivider() {
        return new AudioStubModel(ItemType.DIVIDER);
    }

    public static AudioStubModel ofMoreGuest() {
        return new AudioStubModel(ItemType.MORE_GUEST);
    }

    public boolean isNoConMike() {
        return itemType == ItemType.NO_CON_MIKE;
    }

    public boolean isDivider() {
        return itemType == ItemType.DIVIDER;
    }

    public boolean isMoreGuest() {
        return itemType == ItemType.MORE_GUEST;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // instanceof is false for null, so a null argument always gives false.
        return obj instanceof AudioStubModel && itemType == ((AudioStubModel) obj).itemType;
    }

    @Override
    public int hashCode() {
        return itemType.hashCode();
    }

    private enum ItemType {
        NO_CON_MIKE, DIVIDER, MORE_GUEST
    }
}
