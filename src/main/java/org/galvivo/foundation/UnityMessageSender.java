package org.galvivo.foundation;

import androidx.annotation.Nullable;

/**
 * An object linked to a Unity GameObject; null means it is not linked.
 */
public interface UnityMessageSender {

    @Nullable
    String getGameObjectName();
}
