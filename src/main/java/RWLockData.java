/**
 * Data record for an address, built through BaseData with byte code 22.
 */
public class RWLockData extends BaseData {

	public RWLockData(long addr) {
		super(addr,(byte) 22);
	}

}
