// Stand-in for Minecraft's ClientPlayerEntity: its profile and network handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_746 {
    private final GameProfile profile;
    public final class_634 field_3944;

    public class_746(GameProfile profile, class_634 networkHandler) {
        this.profile = profile;
        this.field_3944 = networkHandler;
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }
}
