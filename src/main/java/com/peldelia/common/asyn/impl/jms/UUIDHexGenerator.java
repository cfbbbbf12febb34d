/*
 * Produces a random UUID as 32 lowercase hex characters with the dashes removed.
 */
package com.peldelia.common.asyn.impl.jms;

import java.util.UUID;

/**
 * 生成32位十六进制的唯一标识。
 */
public class UUIDHexGenerator {

    public String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
