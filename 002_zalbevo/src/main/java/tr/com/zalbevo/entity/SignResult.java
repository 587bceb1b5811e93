/*
 * Per-document signing answer; kepSignContent maps content ids to their signatures.
 */
package tr.com.zalbevo.entity;

import java.util.Map;

public class SignResult {
    public String EvrakId;
    public String ParaphedData;
    public String SignedData;
    public Map<Long, String> kepSignContent;
}
