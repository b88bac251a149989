/*
 * Holds an image request as a prompt, an int n and a size string, with defaults applied at
 * construction.
 */
package com.selviro.ai.data.request;

/**
 * Azure OpenAI 图片生成请求
 */
public class ImageGenerationAzureRequestBody {

    private String prompt;
    private int n;
    private String size;

    public ImageGenerationAzureRequestBody() {
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    {
        // The instance initializer runs before the constructor body, so each new instance starts
        // with n at 1 and size at "1024x1024" until a setter changes them. prompt stays null.
        n = 1;
        size = "1024x1024";
    }

    @Override
    public String toString() {
        return "ImageGenerationAzureRequestBody{" +
                "prompt=" + prompt +
                ", n=" + n +
                ", size=" + size +
                '}';
    }
}
