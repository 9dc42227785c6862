// Stand-in for the Umeng update SDK: what an update check found (the callers only pass it on).
package com.umeng.update;

public class UpdateResponse {
}
