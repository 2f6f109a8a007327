// Stand-in for a video composer's plain filter (a video library that is not served): the picture
// passes unchanged.
package filters;

public final class DefaultFilter {
}
