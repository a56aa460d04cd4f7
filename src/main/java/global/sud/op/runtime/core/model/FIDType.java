package global.sud.op.runtime.core.model;

/** Kind of file id: the digest algorithm FidUtils computes. */
public enum FIDType {
    MD5
}
