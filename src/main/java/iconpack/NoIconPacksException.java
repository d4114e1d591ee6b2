/*
 * Runtime exception signalling that the icon-pack scan found no packs.
 */
package iconpack;

public class NoIconPacksException extends RuntimeException
{
	public NoIconPacksException()
	{
		super("No Icon Packs exist on your system");
	}
}
