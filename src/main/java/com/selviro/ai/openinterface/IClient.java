package com.selviro.ai.openinterface;

/**
 * 宿主客户端信息：宿主实现并注册到 AiOpenInterface
 */
public interface IClient {
}
