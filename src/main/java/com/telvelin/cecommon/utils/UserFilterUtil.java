/*
 * Returns new lists holding only the body shows or members whose user id is not on the blacklist
 * kept by CEStorage, in their original order and without changing the input list.
 */
package com.telvelin.cecommon.utils;

import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.storage.CEStorage;

import java.util.ArrayList;
import java.util.List;

public class UserFilterUtil {

    public static List<BodyShow> filterBlacklistBodyShow(List<BodyShow> bodyShows) {
        List<BodyShow> filterBodyShows = new ArrayList<>();

        for (BodyShow bodyShow : bodyShows) {
            // Each item is checked against the blacklist as it stands at call time, and a null
            // input list throws when the loop starts.
            if (!CEStorage.inst().isBlacklist(bodyShow.UserId)) {
                filterBodyShows.add(bodyShow);
            }
        }
        return filterBodyShows;
    }

    public static List<Member> filterBlacklistMember(List<Member> members) {
        List<Member> filterMembers = new ArrayList<>();

        for (Member member : members) {
            if (!CEStorage.inst().isBlacklist(member.Id)) {
                filterMembers.add(member);
            }
        }
        return filterMembers;
    }
}
