/**
 * Plain data holder for one role: id, facing, position, equipment, skills and stat arrays.
 */
public final class RoleData {
	
	short id;
			
	byte currentDirect;
	//equip
	Equip[] equip;	
	Tgcc[] tgcc;
	
	
	int[] statusData;
	int[] lvUpAddData;
	
	//skill
	Skill[] skill;
	Animal[] animal;
	
	
	short xPosition;
	short yPosition;
	
}
