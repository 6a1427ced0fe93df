/*
 * Pairs member and body-show lists, both in package-private fields.
 */
package com.telvelin.cecommon.data;

import java.util.List;

public class SearchResult
{
    List<Member> memberList;
    List<BodyShow> bodyShowList;
}
