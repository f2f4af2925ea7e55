/*
 * Plain data holder for a category: a nullable Long id and a name.
 */
package cos.mos.youtubeplayer.cache;

public class Category {
    public Long id;

    public String name;
}
