/*
 * Keeps a list of target group names persisted in an ObjectsArchive under the key
 * "target_group_links". The constructor loads the list, or stores a new empty one when none
 * exists. toMap and fromMap wrap the list under the single key "list" for the archive, and lookups
 * are exact, case-sensitive list membership checks.
 */
package io.rollout.experiments;

import io.rollout.io.IArchive;
import io.rollout.io.ObjectsArchive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetGroupLinkArchiver implements IArchive.ObjectMapper{

    private ObjectsArchive archive;
    List<String> targetGroupLinks;

    public TargetGroupLinkArchiver(ObjectsArchive objectsArchive) {

        this.archive = objectsArchive;

        this.targetGroupLinks = (List<String>) this.archive.unarchiveObject(
                this,
                "target_group_links"
        );

        if (this.targetGroupLinks == null) {
            this.targetGroupLinks = new ArrayList<String>();
            this.archive.archiveObject(this.targetGroupLinks, this, "target_group_links");
        }
    }


    @Override
    public Object fromMap(Map map) {
        return (List<String>) map.get("list");
    }

    public boolean isTargetGroupLinkPairedWith(String targetGroupName) {
        return this.targetGroupLinks.contains(targetGroupName);
    }

    @Override
    public Map toMap(Object object)
    {
        List<String> list = (List<String>) object;
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("list", list);

        return map;
    }
}
