/*
 * Stand-in for the protobuf-nano messages of the world cup material service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.AiWorldCupSrv.domain.pb.nano;

import com.yy.protonano.FieldOrderNano;

public final class WorldCupMaterialPb {
    public static final class WorldCupMaterialData extends FieldOrderNano {
        public String materialId = "";
        public String resourceUrl = "";
        public String md5 = "";
        public String outerKey = "";
        public String innerKey = "";
    }
    public static final class WorldCupMaterial extends FieldOrderNano {
        public WorldCupMaterialData landscape;
        public WorldCupMaterialData portrait;
    }
    public static final class PWorldCupMaterialNotify extends FieldOrderNano {
        public String idempotencyKey = "";
        public int action;
        public WorldCupMaterial[] materials = new WorldCupMaterial[0];
    }
}
