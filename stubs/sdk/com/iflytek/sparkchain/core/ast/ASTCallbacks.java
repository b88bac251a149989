// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): speech-translation listener.
package com.iflytek.sparkchain.core.ast;

public interface ASTCallbacks {
    void onResult(AST.ASTResult result, Object usrTag);

    void onError(AST.ASTError error, Object usrTag);
}
