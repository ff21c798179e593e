package dk.telrevel.affaldsportal2.renoweb.pojos;

import java.util.List;

/**
 * Response wrapper holding the collector's remarks on one address.
 */
public class CollectorRemarks {

    private List<CollectorRemark> remarks;

    public List<CollectorRemark> getRemarks() {
        return remarks;
    }
}
