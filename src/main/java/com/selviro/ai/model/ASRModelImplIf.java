package com.selviro.ai.model;

/**
 * 国内一句话识别：SparkChain ASR。识别引擎的国内/海外节点由 SparkChain 初始化时的 apiType 决定，
 * 流程与海外版相同。
 */
public class ASRModelImplIf extends ASRModelImplIfOversea {
}
