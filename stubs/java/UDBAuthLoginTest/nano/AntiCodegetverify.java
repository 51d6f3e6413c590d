/*
 * Stand-in for the protobuf-nano messages of the anti-abuse code service (field numbers follow
 * field name order, see FieldOrderNano).
 */
package UDBAuthLoginTest.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.yy.protonano.FieldOrderNano;

import java.io.IOException;

public final class AntiCodegetverify {
    public static final class AntiGetSdkCodeReq extends FieldOrderNano {
        public String bizName = "";
        public long uid;
        public int ip;
        public String context = "";
    }

    public static final class AntiGetSdkCodeRsp extends FieldOrderNano {
        public byte[] code;

        @Override
        public AntiGetSdkCodeRsp mergeFrom(CodedInputByteBufferNano in) throws IOException {
            super.mergeFrom(in);
            return this;
        }
    }
}
