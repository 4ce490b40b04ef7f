/*
 * Holds the base addresses for the test and production API servers.
 */
package com.bririlor.core.net.entity;

public interface Url {
    /** 测试域名 */
    String BASE_DEV = "http://api-test.example";
    /** 正式域名 */
    String BASE_PRO = "https://www.app.example/api/web/";
}
