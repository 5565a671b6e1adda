package view.recycler.item.animator;

/**
 * Stand-in for the recyclerview-animators item animator that the code imports as ListItemAnimator
 * under five package names (callers point here). AppUsage sets it up as its sibling tabs AppMemory
 * and AppSize set c.a.a.a.b_2, so it is that animator.
 */
public class ListItemAnimator extends c.a.a.a.b_2 {
}
