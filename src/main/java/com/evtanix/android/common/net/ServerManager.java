/*
 * Chooses the push server's host and port from compile-time constants. ISTEST picks either the
 * test pair or the real pair, and the access type is fixed at DNS.
 */
package com.evtanix.android.common.net;

/**
 * 
 * <p>
 * Description: 服务器信息类
 * </p>
 */
public class ServerManager
{

  /**
   * 是否测试标识
   */
  public static final boolean ISTEST = false;

  /**
   * 使用IP访问
   */
  public static final int NET_TYPE_IP = 0;

  /**
   * 使用DNS访问
   */
  public static final int NET_TYPE_DNS = 1;

  /**
   * 当前使用的网络类型
   */
  public static final int USED_NET_TYPE = NET_TYPE_DNS;

  /**
   * 测试推送IP
   */
  private static final String TEST_SERVER_IP = "203.0.113.10";

  /**
   * 测试推送端口
   */
  private static final int TEST_SERVER_PORT = 9629;

  /**
   * 真实推送IP
   */
  private static final String SERVER_IP = "push.example";

  /**
   * 真实推送端口
   */
  private static final int SERVER_PORT = 8887;

  /**
   * 获取推送IP
   */
  public static String getServerIp()
  {
    // With ISTEST false, this always returns SERVER_IP, which is a host name rather than a numeric
    // address.
    return ISTEST ? TEST_SERVER_IP : SERVER_IP;
  }

  /**
   * 获取推送端口
   */
  public static int getServerPort()
  {
    // Checks the same ISTEST flag as getServerIp, so the host and port always come from the same
    // pair; as set, this gives 8887.
    return ISTEST ? TEST_SERVER_PORT : SERVER_PORT;
  }

  /**
   * 获取使用网络环境
   */
  public static int getUsedNetType()
  {
    // Always NET_TYPE_DNS (1), because USED_NET_TYPE is a constant.
    return USED_NET_TYPE;
  }

}
