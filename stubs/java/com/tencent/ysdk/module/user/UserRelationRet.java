// Stand-in for Tencent YSDK (not served): a relation query's answer (the game reads nothing of it).
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
