// Stand-in for the host class com.tacz.guns.api.entity.IGunOperator (not served by any registry).
package com.tacz.guns.api.entity;

import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import net.minecraft.world.entity.LivingEntity;

public interface IGunOperator {
    AttachmentCacheProperty getCacheProperty();
    void updateCacheProperty(AttachmentCacheProperty property);

    static IGunOperator fromLivingEntity(LivingEntity entity) { return (IGunOperator) entity; }
}
