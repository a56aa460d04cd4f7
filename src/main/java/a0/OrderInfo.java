/*
 * Result of the create-order call.
 */
package a0;

public final class OrderInfo {
    public String tradeNo;
    public String signData;
    public String signature;
}
