// Stand-in for Umeng update's answer (not served): carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
