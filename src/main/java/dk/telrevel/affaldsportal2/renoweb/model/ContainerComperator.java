package dk.telrevel.affaldsportal2.renoweb.model;

import dk.telrevel.affaldsportal2.renoweb.pojos.Containers;

import java.util.Comparator;

/**
 * Orders containers by converted date, earliest first.
 */
public class ContainerComperator implements Comparator<Containers.List>
{
    @Override
    public int compare(Containers.List  o1, Containers.List  o2) {
        // Dates are compared only when both are present; a missing date sorts last.
        if( o1.getConvertedDate() != null && o2.getConvertedDate() != null){
            return o1.getConvertedDate().compareTo(o2.getConvertedDate());
        }else{
            return Boolean.compare(o1.getConvertedDate() == null, o2.getConvertedDate() == null);
        }
    }
}
