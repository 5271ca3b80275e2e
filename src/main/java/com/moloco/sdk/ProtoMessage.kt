package com.moloco.sdk

import com.google.protobuf.MessageLite

/**
 * Any protobuf message; it serializes itself with toByteArray().
 */
public typealias ProtoMessage = MessageLite
